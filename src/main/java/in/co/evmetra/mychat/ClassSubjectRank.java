package in.co.evmetra.mychat;

/**
 * Shows the class and subject rank page for the saved student, the way ExamsResult shows its page.
 */
public class ClassSubjectRank extends ExamsResult {

    /**
     * Only the page differs; everything else comes from ExamsResult.
     */
    @Override
    protected String page() {
        return "get_classsubjectrank.php";
    }
}
