package app.cet.async

import com.ixdalix.kaoyan.bean.CetAccess

/** The access that CetSessionManager.checkAccess checks before a screen opens. */
object AccessCode {
    /**
     * Opening a paper from the 真题 list: it needs a login, nothing more. Whether a unit of the
     * paper needs VIP is checked when the unit is opened (PaperDetailActivity).
     */
    @JvmField
    val PAPERS = CetAccess("free", "none")
}
