package in.co.evmetra.mychat;

/**
 * Shows the online exam page for the saved student, the way ExamsResult shows its page.
 */
public class online_exams extends ExamsResult {

    @Override
    protected String page() {
        // Loaded by ExamsResult under the school's host, with regno as a query parameter.
        return "get_online_exam.php";
    }
}
