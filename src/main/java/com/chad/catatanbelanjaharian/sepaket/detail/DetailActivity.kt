/*
 * Shows one note's items in a list with totals and lets the user edit, delete, copy, share or
 * export the note, and sort, check, edit or delete its items. Work goes to DetailPresenter, which
 * answers through the DetailView callbacks below. onResume asks for the note, onShowDataNote
 * stores it and asks for the items, and onShowDataProduct refills the adapter and asks for totals,
 * which arrive in onShowDataTotal. Most menu and item actions dereference `note` with !!, so they
 * need onShowDataNote to have run first. With Constant.IS_LOAD_ADS set, pressing back may show an
 * interstitial, and closing it finishes the screen.
 */
package com.chad.catatanbelanjaharian.sepaket.detail

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.Constant
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import com.chad.catatanbelanjaharian.sepaket.item.create.ItemCreateActivity
import com.chad.catatanbelanjaharian.sepaket.note.create.NoteCreateActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.io.File

/**
 * Acts as the view for DetailPresenter and as the click listener for the rows of DetailAdapter.
 */
class DetailActivity : BaseActivity(), DetailView, DetailAdapter.ItemClickListener {

    private var rvList: RecyclerView? = null
    private var tvTotal: TextView? = null
    private var tvChecked: TextView? = null
    private var tvUnChecked: TextView? = null

    private var layout_nodata: View? = null
    private var tvMessage: TextView? = null

    private var presenter: DetailPresenter? = null
    private var adapter: DetailAdapter? = null

    private var interstitial: InterstitialAd? = null

    /**
     * Filled by onShowDataNote and read by the edit, delete, copy, share, export and add actions.
     */
    private var note: Note? = null

    /**
     * Read from the "id" extra that start puts in, and 0 if that extra is absent.
     */
    private var noteid = 0L

    /**
     * Index of the chosen copy option: 0 copies all products, 1 copies without products. It goes
     * back to 0 whenever the copy dialog closes.
     */
    private var checkedCopy = 0
    /**
     * Index into the alphabet, latest and longest options, so the default of 1 loads the list
     * sorted by latest.
     */
    private var checkedSort = 1
    /**
     * Export format index, 0 for Excel and 1 for PDF. It is never reset, so the dialog reopens on
     * the last format used.
     */
    private var checkedExport = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail)

        setTitle("")
        setDisplayHome(true)

        noteid = intent.getLongExtra("id", 0L)

        // The adapter is built before the presenter because initView attaches it to rvList, so it
        // must already exist when initView runs.
        adapter = DetailAdapter(this)
        adapter!!.setClickListener(this)

        presenter = DetailPresenter(this)
        presenter!!.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume brings in changes made in NoteCreateActivity or
        // ItemCreateActivity when the user comes back.
        presenter?.getNoteById(noteid)
    }

    override fun initView() {
        val ibSearch = findViewById<ImageButton>(R.id.ibSearch)
        ibSearch.visibility = View.GONE

        val view = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        view.loadAd(adRequest)

        interstitial = InterstitialAd(this)
        interstitial!!.adUnitId = getString(R.string.admob_interstitial)
        interstitial!!.loadAd(adRequest)
        // Closing the ad ends this activity, so the interstitial takes the place of the back
        // navigation that opened it.
        interstitial!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                finish()
            }

            override fun onAdFailedToLoad(adCode: Int) {
            }

            override fun onAdLoaded() {
            }
        }

        layout_nodata = findViewById(R.id.nodata)
        // The no-data view stays hidden until onShowDataProduct knows whether the list is empty.
        layout_nodata?.visibility = View.GONE
        tvMessage = findViewById(R.id.tvMessage)
        tvMessage?.text = getString(R.string.no_product_available)
        tvTotal = findViewById(R.id.tvTotal)
        tvChecked = findViewById(R.id.tvChecked)
        tvUnChecked = findViewById(R.id.tvUnchecked)

        val layoutManager = LinearLayoutManager(this)
        rvList = findViewById(R.id.rvList)
        rvList?.setHasFixedSize(true)
        rvList?.layoutManager = layoutManager
        rvList?.adapter = adapter
    }

    override fun initListener() {

    }

    fun displayInterstitial() {
        // If the interstitial has not loaded yet, the activity finishes at once, so back still
        // leaves the screen.
        if (interstitial!!.isLoaded && interstitial != null) {
            // Clearing the shared flag before the ad shows makes later back presses here take the
            // normal path.
            Constant.IS_LOAD_ADS = false
            interstitial!!.show()
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.detail_options_three, menu)
        return true
    }

    override fun onBackPressed() {
        // When the flag is set, back goes through displayInterstitial, which ends the activity
        // either directly or once the ad closes.
        if (Constant.IS_LOAD_ADS) {
            displayInterstitial()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mEdit -> {
                NoteCreateActivity.start(this, noteid)
            }
            R.id.mDelete -> {
                val ad = AlertDialog.Builder(this)
                ad.setTitle(getString(R.string.delete))
                // The confirmation names the note, so it needs the loaded note.
                ad.setMessage(getString(R.string.you_sure_delete) + " " + note!!.name + "?")
                ad.setPositiveButton(getString(R.string.yes)) { dialog, id ->
                    dialog.dismiss()
                    // When the delete succeeds, onSuccessDeleteNote closes this screen.
                    presenter?.deleteNote(note!!.id!!)
                }
                ad.setNegativeButton(getString(R.string.no)) { dialog, id -> dialog.cancel() }
                val alertDialog = ad.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            }
            R.id.mCopy -> {
                val ad = AlertDialog.Builder(this)
                ad.setTitle(getString(R.string.copy))
                // The radio list opens on the current checkedCopy, and each tap overwrites it
                // right away.
                ad.setSingleChoiceItems(arrayOf(
                        getString(R.string.copy_all_products),
                        getString(R.string.copy_without_product)), checkedCopy) { dialog, pos ->
                    checkedCopy = pos
                }
                ad.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                    presenter?.copy(
                            checkedCopy,
                            note!!.id!!,
                            note!!.name!!,
                            note!!.date,
                            note!!.desc)
                    // Setting it back to 0 here, on cancel and on dismiss means every new copy
                    // dialog starts on "copy all products".
                    checkedCopy = 0
                }
                ad.setNegativeButton(getString(R.string.cancel)) { dialog, id -> checkedCopy = 0 }
                ad.setOnCancelListener { checkedCopy = 0 }
                ad.create().show()
            }
            R.id.mShare -> {
                // The presenter answers with onSuccessShare, which builds the text to send.
                presenter?.share(note?.id!!, note!!.name!!)
            }
            R.id.mExport -> {
                val ad = AlertDialog.Builder(this)
                ad.setTitle(getString(R.string.export))
                ad.setSingleChoiceItems(arrayOf(
                        "Excel",
                        "PDF"), checkedExport) { dialog, pos ->
                    checkedExport = pos
                }
                ad.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                    presenter?.export(
                            checkedExport,
                            note!!,
                            adapter?.items?.toList()!!,
                            tvTotal!!.text.toString(),
                            tvChecked!!.text.toString(),
                            tvUnChecked!!.text.toString()
                    )
                }
                ad.setNegativeButton(getString(R.string.cancel), null)
                ad.create().show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.fabMenu -> {
                // Passes -1 as the item id, where the row edit action passes a real item id,
                // together with the note's date in milliseconds.
                ItemCreateActivity.start(this, noteid, -1, note?.date!!.time)
            }
            R.id.ibSort -> {
                val ad = AlertDialog.Builder(this)
                ad.setTitle(getString(R.string.sort))
                // A tap only marks the order; OK stores it in checkedSort, which every reload uses.
                var picked = checkedSort
                ad.setSingleChoiceItems(arrayOf(
                        getString(R.string.alphabet),
                        getString(R.string.latest),
                        getString(R.string.longest)), checkedSort) { dialog, pos ->
                    picked = pos
                }
                ad.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                    checkedSort = picked
                    // Only OK changes checkedSort and reloads. Cancel keeps the previous order.
                    presenter!!.getProduct(noteid, checkedSort)
                }
                ad.setNegativeButton(getString(R.string.cancel), null)
                ad.create().show()
            }
        }
    }

    override fun onShowDataProduct(data: List<Item>) {
        // The totals come from the same list that fills the adapter, so the counters and the rows
        // stay in step.
        presenter?.updateTotal(data)

        // Clearing before addAll replaces the rows rather than adding to them.
        adapter?.clear()
        adapter?.addAll(data)
        adapter?.notifyDataSetChanged()

        // An empty list shows the no-data message and hides the totals row; any rows hide the
        // message and show the totals.
        if (data.isNotEmpty()) {
            layout_nodata?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTotal).visibility = View.VISIBLE
        } else {
            layout_nodata?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTotal).visibility = View.GONE
        }
    }

    override fun onShowDataNote(note: Note?) {
        this.note = note
        // The note name becomes the title, and the subtitle is its date formatted by
        // DateFormatHelper.format2.
        title = note?.name
        setSubTitle(DateFormatHelper.format2(note?.date))

        // Items are asked for only after the note arrives, so `note` is set before any row can be
        // tapped.
        presenter?.getProduct(noteid, checkedSort)
    }

    override fun onShowDataTotal(total: Int, checked: Int, unchecked: Int) {
        tvTotal!!.text = total.toString()
        tvChecked!!.text = checked.toString()
        tvUnChecked!!.text = unchecked.toString()
    }

    override fun onSuccessDeleteProduct() {
        presenter?.getProduct(noteid, checkedSort)
    }

    override fun onSuccessDeleteNote() {
        finish()
    }

    override fun onSuccessCopy() {
        info(getString(R.string.success), getString(R.string.copy_was_successful))
    }

    override fun onSuccessShare(name: String, data: List<Item>) {
        var description = ""
        // Builds one numbered line per item, counting from 1. For example, a first item "Milk"
        // with description "2L" that is checked gives "\n1.Milk(2L) - " followed by the checked
        // label. An empty list leaves the description empty.
        for (i in 0..data.size - 1) {
            val position = i + 1
            val checked: String = if (data[i].isChecked == 1) {
                getString(R.string.checked)
            } else {
                getString(R.string.unchecked)
            }
            // An item without a description gets no brackets. The description must not be null, or
            // this line throws.
            if (data[i].description!!.isEmpty()) {
                description += "\n" + position + "." + data[i].name + " - " + checked
            } else {
                description += "\n" + position + "." + data[i].name.toString() + "(" + data[i].description + ") - " + checked
            }
        }

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                name + "\n" + DateFormatHelper.format2(note!!.date) + "\n" + description
        )
        // The chooser lets the user pick the app that receives the plain-text list.
        startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.share_via)), 1)
    }

    override fun onSuccessExport(fileExport: File) {
        val ad = AlertDialog.Builder(this)
        ad.setTitle(getString(R.string.success))
        ad.setMessage(getString(R.string.export_file_stored_in) + " " + fileExport.absolutePath)
        ad.setCancelable(false)
        ad.setPositiveButton(getString(R.string.open)) { dialog, id ->
            try {
                // The authority is the package name plus ".fileprovider", and it has to match the
                // FileProvider declared for this app. The read-permission flag lets the viewer
                // open the content URI.
                val pdfUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", fileExport)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.data = pdfUri
                startActivity(intent)
            } catch (e: Exception) {
                // Errors such as having no app able to open the file show up as a short toast
                // instead of crashing.
                Toast.makeText(this, "${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        ad.setNeutralButton(getString(R.string.share)) { dialog, id ->
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", fileExport)
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The MIME type follows the file extension: "pdf" gives application/pdf, and anything
            // else is sent as an Excel file.
            emailIntent.type = if (fileExport.extension == "pdf") "application/pdf" else "application/vnd.ms-excel"
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export))
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(emailIntent, "Send via"))
        }
        ad.setNegativeButton(getString(R.string.cancel)) { dialog, id -> }
        ad.create().show()
    }

    override fun onFailedExport() {
        failureTask("Gagal ekspor data")
    }

    override fun onItemClick(view: View?, position: Int) {
        // Both buttons in a row report here with the row position, and the view's id tells them
        // apart.
        if (view!!.id == R.id.ibOptions) {
            val menu = PopupMenu(this, view)
            menu.inflate(R.menu.detail_options_one)

            // Force the popup menu to show its item icons
            try {
                // Reads PopupMenu's private mPopup field and calls setForceShowIcon(true) on it by
                // reflection. If either is missing, the exception is ignored and the menu shows
                // without icons.
                val popup = PopupMenu::class.java.getDeclaredField("mPopup")
                popup.isAccessible = true
                val menuPopupHelper = popup.get(menu)
                val setForceIconsParam = arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!)
                val setForceIcons = menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", *setForceIconsParam)
                setForceIcons.invoke(menuPopupHelper, true)
            } catch (ignored: Exception) {
            }

            menu.setOnMenuItemClickListener {
                // The item is looked up when the menu choice is made, using the position captured
                // when the row was tapped.
                val item = adapter?.getItem(position)
                if (it.itemId == R.id.mEdit) {
                    ItemCreateActivity.start(this, noteid, item?.id!!, note?.date?.time!!)
                } else if (it.itemId == R.id.mDelete) {
                    presenter?.deleteProduct(item?.id!!)
                }
                // Returning false reports the click as not handled.
                false
            }
            menu.show()
        } else if (view.id == R.id.btnList) {
            val item = adapter?.getItem(position)

            // Flips between 0 and 1, and any value other than 0 becomes 0.
            if (item!!.isChecked == 0) {
                item.isChecked = 1
            } else {
                item.isChecked = 0
            }
            // The row is redrawn at once for feedback. The new state is then handed to the
            // presenter before the reload, so the reload can use the current sort order.
            adapter!!.notifyDataSetChanged()
            presenter?.updateChecked(item)
            presenter!!.getProduct(noteid, checkedSort)
        }
    }

    companion object {

        /**
         * Puts the note id under the "id" extra that onCreate reads back.
         */
        fun start(context: Context, noteid: Long) {
            val starter = Intent(context, DetailActivity::class.java)
            starter.putExtra("id", noteid)
            context.startActivity(starter)
        }
    }

}
