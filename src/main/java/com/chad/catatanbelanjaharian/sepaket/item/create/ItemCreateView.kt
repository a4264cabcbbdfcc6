package com.chad.catatanbelanjaharian.sepaket.item.create

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Item

/**
 * Callbacks the item-create presenter uses to deliver a loaded item, autocomplete names and
 * save/delete outcomes.
 */
interface ItemCreateView : BaseView {
    fun onSuccessInsertData()
    fun onShowData(product: Item)
    fun onSuccessDeleteProduct()
    fun onSuccessUpdateData()
    fun onSuccessGetAutoComplete(name: Array<String>)
}
