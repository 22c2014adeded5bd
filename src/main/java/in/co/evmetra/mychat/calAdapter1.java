package in.co.evmetra.mychat;

import android.content.Context;

import java.util.ArrayList;

/**
 * The bus location list's adapter: three entries a row, as calAdapter shows them.
 */
public class calAdapter1 extends calAdapter {

    /**
     * Adds nothing to calAdapter; rows are three consecutive entries.
     */
    public calAdapter1(Context context, ArrayList<String> listData) {
        super(context, listData);
    }
}
