package in.co.evmetra.mychat;

import android.content.Context;

import java.util.ArrayList;

/**
 * The school details, timings and vehicle lists' adapter: three entries a row, as calAdapter
 * shows them.
 */
public class calAdapter_new extends calAdapter {

    /**
     * Adds nothing to calAdapter; rows are three consecutive entries.
     */
    public calAdapter_new(Context context, ArrayList<String> listData) {
        super(context, listData);
    }
}
