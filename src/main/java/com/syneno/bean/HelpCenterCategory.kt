package com.syneno.bean

/**
 * One language's help-centre entry: how many items to show first, and the items.
 */
class HelpCenterCategory {
    var count = 0
    var items: List<HelpCenterItem>? = null
}
