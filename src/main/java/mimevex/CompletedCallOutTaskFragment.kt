package mimevex

class CompletedCallOutTaskFragment : CallOutTaskFragment() {

    /**
     * Task type 2 is sent to the list API for this tab.
     */
    override fun getTaskType(): Int {
        return 2
    }
}
