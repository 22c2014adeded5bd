package in.co.evmetra.mychat;

/**
 * Shows the live class page for the saved student, the way ExamsResult shows its page; also opened
 * by a push of type "L".
 */
public class live_class extends ExamsResult {

    @Override
    protected String page() {
        // Loaded by ExamsResult under the school's host, with regno as a query parameter.
        return "get_live_class.php";
    }
}
