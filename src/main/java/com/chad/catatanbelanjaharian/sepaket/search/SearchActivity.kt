/*
 * Shows a searchable list of notes. The user types a keyword and presses the keyboard's search
 * action; the presenter runs the query and sends results back through onShowData, which replaces
 * the adapter's contents. Taps on a row come back from the adapter through onItemClick. A tap on
 * the row body opens the note's detail screen, and a tap on the options button opens a menu for
 * edit, delete, share and copy. Delete, copy and share go through the presenter, whose success
 * callbacks either re-run the last search or build the share text. keyWord is the shared state: a
 * search sets it, clearing the field empties it, and every refresh reuses it.
 */
package com.chad.catatanbelanjaharian.sepaket.search

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.chad.catatanbelanjaharian.sepaket.note.create.NoteCreateActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Date

class SearchActivity : BaseActivity(), SearchView, SearchAdapter.ItemClickListener {

    /**
     * Selected index in the copy dialog, where 0 means copy with all products and 1 means copy
     * without products. It goes back to 0 whenever the dialog closes, so each new copy dialog
     * opens on the first choice.
     */
    private var checkedCopy = 0
    private val checkedSort = 1
    private var etSearch: EditText? = null
    private var ibClear: ImageButton? = null
    /**
     * Last searched keyword, null until the first search; the refresh callbacks hand it back to
     * the presenter unchanged.
     */
    private var keyWord: String? = null
    private var searchAdapter: SearchAdapter? = null
    private var rvSearch: RecyclerView? = null
    private var presenter: SearchPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)
        title = getString(R.string.search)
        setDisplayHome(true)
        // The adapter exists before presenter.onCreate runs, and initView attaches this same
        // instance to the RecyclerView.
        searchAdapter = SearchAdapter(this)
        searchAdapter!!.setClickListener(this)
        presenter = SearchPresenter(this)
        presenter!!.onCreate(this)
    }

    override fun initView() {
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The search and sort buttons in this layout are hidden, so searching here goes through
        // the text field only.
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        etSearch = findViewById<EditText>(R.id.etSearch)
        ibClear = findViewById<ImageButton>(R.id.ibClear)
        val lManager = LinearLayoutManager(this)
        rvSearch = findViewById<RecyclerView>(R.id.rvList)
        rvSearch?.setHasFixedSize(true)
        rvSearch?.layoutManager = lManager
        rvSearch?.adapter = searchAdapter
    }

    override fun initListener() {
        //search
        etSearch?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWord = etSearch?.text.toString()
                presenter!!.search(keyWord)
                return@OnEditorActionListener true
            }
            false
        })

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(csq: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(csq: CharSequence, start: Int, before: Int, count: Int) {
                // Only a search sets keyWord (clearing the text resets it), so a refresh re-runs
                // the search on screen.
                if (csq.isNotEmpty()) {
                    ibClear?.visibility = View.VISIBLE
                } else {
                    ibClear?.visibility = View.GONE
                    keyWord = ""
                }
            }
        })

        //clear
        ibClear?.setOnClickListener {
            // Setting empty text fires onTextChanged, which hides this button and empties keyWord;
            // the list is then cleared separately because no search runs.
            etSearch?.setText("")
            searchAdapter!!.clear()
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onShowData(data: List<Note>) {
        // Results replace the list rather than being appended to it.
        searchAdapter!!.clear()
        searchAdapter!!.addAll(data)
        searchAdapter!!.notifyDataSetChanged()
    }

    override fun onSuccessDeleteData() {
        // Re-runs the current keyword so the deleted note drops out of the results.
        presenter!!.search(keyWord)
    }

    override fun onSuccessCopy() {
        // Re-runs the search so the new copy shows up if it matches the keyword.
        presenter!!.search(keyWord)
    }

    override fun onSuccessShare(name: String?, date: Date?, data: List<Item>?) {
        //share data
        var positionData = ""
        var status: String
        // Builds one numbered line per item. For example, an unchecked item named Milk with
        // description 2 L at index 0 becomes "1.Milk(2 L) - " followed by the unchecked text; an
        // item with an empty description gets no brackets.
        for (i in 0..data!!.size - 1) {
            if (data[i].isChecked == 1) {
                status = getString(R.string.checked)
            } else {
                status = getString(R.string.unchecked)
            }
            val desc = data[i].description
            if (desc!!.isEmpty()) {
                positionData += "\n${i + 1}." + data[i].name + " - " + status
            } else {
                positionData += "\n${i + 1}." + data[i].name + "(" + data[i].description + ")" + " - " + status
            }
        }
        val messageBody = Intent(Intent.ACTION_SEND)
        messageBody.type = "text/plain"
        messageBody.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        messageBody.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The shared text is the note name, then its formatted date, then the item lines, each on
        // its own line.
        messageBody.putExtra(Intent.EXTRA_TEXT, name + "\n" + DateFormatHelper.format2(date) + "\n" + positionData)
        startActivityForResult(Intent.createChooser(messageBody, getString(R.string.share_via)), 1)
    }

    override fun onItemClick(view: View?, position: Int) {
        // Both the row body and the options button report here through the adapter, and the
        // clicked view's id tells them apart.
        if (view?.id == R.id.btnList) {
            val id = searchAdapter!!.getItem(position).id!!
            DetailActivity.start(this, id)
        } else if (view?.id == R.id.ibOptions) {
            val popup = PopupMenu(this, view)
            popup.inflate(R.menu.main_optios)

            try {
                // Reflection on PopupMenu's private mPopup helper makes icons show beside the menu
                // items. Any exception is ignored, and the menu then opens without forced icons.
                val fMenuHelper = PopupMenu::class.java.getDeclaredField("mPopup")
                fMenuHelper.isAccessible = true
                val menuHelper = fMenuHelper.get(popup)
                val argTypes = arrayOf(Boolean::class.javaPrimitiveType)
                menuHelper.javaClass.getDeclaredMethod("setForceShowIcon", *argTypes).invoke(menuHelper, true)
            } catch (e: Exception) {
            }

            popup.setOnMenuItemClickListener { item ->
                val note: Note? = searchAdapter!!.getItem(position)
                //edit
                if (item.itemId == R.id.mEdit) {
                    NoteCreateActivity.start(this, note!!.id!!)
                } else if (item.itemId == R.id.mDelete) {
                    //delete
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle(getString(R.string.delete))
                    dialog.setMessage(getString(R.string.you_sure_delete) + " ${note!!.name}?")
                    dialog.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                        presenter!!.deleteData(note.id!!)
                    })
                    dialog.setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { di, i -> di.cancel() })
                    val con = dialog.create()
                    // A tap outside does not dismiss this dialog, so the choice comes from the Yes
                    // or No buttons.
                    con.setCanceledOnTouchOutside(false)
                    con.show()
                } else if (item.itemId == R.id.mShare) {
                    //share
                    presenter!!.share(note!!.id!!, note.name!!, note.date!!)
                } else if (item.itemId == R.id.mCopy) {
                    //copy
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle(getString(R.string.copy))
                    dialog.setSingleChoiceItems(arrayOf(getString(R.string.copy_all_products), getString(R.string.copy_without_product)), checkedCopy, { _, i -> checkedCopy = i })
                    dialog.setPositiveButton(getString(R.string.ok), { _, _ ->
                        presenter!!.copy(checkedCopy, note!!.id!!, note.name!!, note.date!!, note.desc!!)
                        checkedCopy = 0 //reset
                    })
                    dialog.setNegativeButton(getString(R.string.cancel), { _, _ ->
                        checkedCopy = 0 //default selected
                    })
                    // Cancelling by back press also resets the choice, which neither button
                    // listener covers.
                    dialog.setOnCancelListener { checkedCopy = 0 }
                    dialog.create().show()
                }
                false
            }

            popup.show()
        }
    }

    companion object {
        /**
         * Opens the search screen with no extras, so the list stays empty until a search is made.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
