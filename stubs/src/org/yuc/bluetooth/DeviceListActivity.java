// Stand-in for the Bluetooth printer picker (a device, not served). This host has no Bluetooth
// printer, so the picker finds none: it says so and closes.
package org.yuc.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class DeviceListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "没有找到打印机", Toast.LENGTH_SHORT).show();
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        finish();
    }
}
