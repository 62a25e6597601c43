package in.lanrezo.helpii;

/**
 * Calls each number of the list in turn, on CallAutomaticActivity's timer and call-state
 * listener, and records each call with callwfrecord.php instead of asking for feedback.
 */
public class CallAutomaticWF extends CallAutomaticActivity {

    @Override
    public void phonecall1() {
        if (state == 1 && !flag) {
            // eventflag is set once a number has been dialled: its call is recorded before the next
            if (eventflag) {
                // callIndex - 1 is taken as the number dialled last, so callIndex must be at least
                // 1 whenever eventflag is set.
                new Callhistorydetail.Backgroundentercallnew().execute(calllistarray.get(callIndex - 1), clistname, userid, "1");
                eventflag = false;
            }
            if (callIndex < calllistarray.size()) {
                super.phonecall1();
            } else {
                tv1.setText("All " + calllistarray.size() + " calls successfully made !");
                // Cancelling the timer stops phonecall1 from being called again once the list is
                // finished.
                timer.cancel();
            }
        }
    }
}
