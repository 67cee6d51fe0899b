package mimevex

class AllCallOutTaskFragment : CallOutTaskFragment() {

    /**
     * Task type 0 is sent to the list API for this tab.
     */
    override fun getTaskType(): Int {
        return 0
    }
}
