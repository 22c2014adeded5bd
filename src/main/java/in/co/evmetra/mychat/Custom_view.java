package in.co.evmetra.mychat;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the stored students on addStudent, one getAllCotacts2 text per row in the given
 * single-TextView layout.
 */
public class Custom_view extends ArrayAdapter<String> {

    /**
     * Adds nothing to ArrayAdapter; each text fills the layout's only TextView.
     */
    public Custom_view(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
    }
}
