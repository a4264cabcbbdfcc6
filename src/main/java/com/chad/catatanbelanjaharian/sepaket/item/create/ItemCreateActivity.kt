/*
 * Screen for adding an item to a note or editing an existing one, driven by the note id, product
 * id and date it gets as intent extras. A product id above -1 puts it in edit mode: the stored
 * item is loaded into the form, the delete menu is shown, and saving updates that row. Otherwise
 * saving inserts a new row and clears the form for the next entry. The presenter's onCreate calls
 * back into initView, so the views are bound before loaded data or autocomplete names arrive.
 */
package com.chad.catatanbelanjaharian.sepaket.item.create

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.ValidateHelper
import com.chad.catatanbelanjaharian.model.Item
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Date

class ItemCreateActivity : BaseActivity(), ItemCreateView {

    private var presenter: ItemCreatePresenter? = null

    /**
     * -1L marks an extra the launching intent did not supply.
     */
    private var noteId : Long = -1L
    private var productid : Long = -1L
    private var date : Long = -1L
    /**
     * Taken from the loaded item in edit mode so that saving keeps its check state, and 0 for new
     * items.
     */
    private var isChecked : Int = 0

    // View on layout
    private var etName: AppCompatAutoCompleteTextView? = null
    /**
     * Assigned in initView, which the presenter calls from its onCreate.
     */
    private lateinit var etDesc: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_create)
        title = getString(R.string.add_item)
        setDisplayHome(true)

        noteId = intent.getLongExtra("noteid", -1L)
        productid = intent.getLongExtra("productid", -1L)
        date = intent.getLongExtra("date", -1L)
        presenter = ItemCreatePresenter(this)
        // Must run before getData, because onShowData writes into etName and etDesc, which this
        // call binds.
        presenter!!.onCreate(this)

        if (productid > -1L) {
            presenter!!.getData(productid)
        }

        presenter!!.getAutoComplete()
    }

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads back.
         */
        fun start(context: Context, noteId: Long, productId: Long, date: Long) {
            val intent = Intent(context, ItemCreateActivity::class.java)
            intent.putExtra("productid", productId)
            intent.putExtra("noteid", noteId)
            intent.putExtra("date", date)
            context.startActivity(intent)
        }
    }

    fun onClick(v: View) {
        when(v.id) {
            R.id.btnSave -> {
                // An empty name stops the save, and the form stays as it is.
                if (!ValidateHelper.validate(this, etName!!, ValidateHelper.Type.EMPTY)) return

                val name = etName!!.text.toString()
                val description = etDesc.text.toString()

                if (productid > -1L) {
                    // Quantity 1, empty unit, price "0" and isTotalPrice 1 are fixed here. Only
                    // name, description, check state and the date from the intent come from the
                    // screen.
                    presenter?.updateData(productid, name, noteId, 1L, "", "0", 1, isChecked, description, Date(date))
                } else {
                    presenter?.insertData(name, noteId, 1L, "", "0", 1, isChecked, description, Date(date))
                }
            }
        }
    }

    override fun initView() {
        val adView : AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        val ibSearch : View = findViewById(R.id.ibSearch)
        // Search and sort buttons from the layout are hidden on this screen.
        ibSearch.visibility = View.GONE

        val ibSort : View = findViewById(R.id.ibSort)
        ibSort.visibility = View.GONE

        etName = findViewById(R.id.etName)
        etDesc = findViewById(R.id.etDesc)
    }

    override fun initListener() {

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.detail_options_two, menu)
        // Returning false keeps the menu from showing, so delete is offered only when editing an
        // existing item.
        return (productid > -1L) }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == R.id.mDelete) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.delete))
            builder.setMessage(getString(R.string.are_you_sure_want_to_delete))
            // The item is deleted only on "yes", and the presenter then finishes the screen
            // through onSuccessDeleteProduct.
            builder.setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                presenter?.deleteProduct(productid)
            }
            builder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }

            val alert = builder.create()
            // Touches outside the dialog do not dismiss it, so only a button closes it.
            alert.setCanceledOnTouchOutside(false)
            alert.show()
            true

        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSuccessInsertData() {
        info(getString(R.string.success), getString(R.string.save_data_successful))
        etName!!.setText("")
        etDesc.setText("")
        // Refreshing the suggestions lets the name just saved appear the next time one is typed.
        presenter?.getAutoComplete()
    }

    override fun onShowData(product: Item) {
        // Kept so that a later update writes back the same check state.
        isChecked = product.isChecked
        etName?.setText(product.name)
        etDesc.setText(product.description)
    }

    override fun onSuccessUpdateData() {
        // The form is not cleared here, unlike after an insert.
        infoWithFinish(getString(R.string.success), getString(R.string.save_data_successful))
    }

    override fun onSuccessDeleteProduct() {
        finish()
    }

    override fun onSuccessGetAutoComplete(name: Array<String>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, name)
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions show after the
        // first typed character.
        etName!!.threshold = 0
        etName!!.setAdapter(adapter)
    }
}
