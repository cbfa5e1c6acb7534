/*
 * Serializable help entry: id, title, details, and a show-solve flag defaulting to true.
 */
package com.syneno.bean

import java.io.Serializable

class HelpCenterItem : Serializable {
    var id = ""
    var title = ""
    var details = ""
    var isShowSolve = true
}
