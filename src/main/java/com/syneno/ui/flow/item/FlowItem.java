package com.syneno.ui.flow.item;

/**
 * An item of a flow list (share targets, ads): the data the row binds.
 */
public interface FlowItem<T> {
    T getItemData();
}
