/*
 * A fragment that only inflates the fragment_calendar_date_choose layout and adds no behaviour of
 * its own.
 */
package com.zenveria.android.vdj.pad;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenveria.android.vdj.R;

public class CalendarDateChooseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_calendar_date_choose,container,false);

        return v;
    }

    public void setType(){
    }
}
