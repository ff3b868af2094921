// Stand-in for the zbar scan screen (a camera, a device): the code is typed, and "OK" returns it
// as the scanner does, with RESULT_OK and the code in "SCAN_RESULT".
package com.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanCaptureAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("条码");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is typed comes back, trimmed and possibly empty, with no check that it
                // is a barcode, unlike a real scan.
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
