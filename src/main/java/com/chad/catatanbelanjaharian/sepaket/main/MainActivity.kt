/*
 * Shows the list of shopping notes, with a side drawer, sort and search buttons, and a popup on
 * each note to edit, delete, share or copy it. MainPresenter loads and changes the data, then
 * answers through the MainView methods. The delete and copy callbacks reload the list with the
 * current checkedSort. MainAdapter renders the notes and reports taps on a row's list or options
 * button to onItemClick, which tells them apart by view id. initView must run before any data
 * arrives, because it sets up the list and the empty-state view that onShowData writes to.
 */
package com.chad.catatanbelanjaharian.sepaket.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import com.chad.catatanbelanjaharian.sepaket.chart.list.ChartListActivity
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.chad.catatanbelanjaharian.sepaket.note.create.NoteCreateActivity
import com.chad.catatanbelanjaharian.sepaket.search.SearchActivity
import com.chad.catatanbelanjaharian.sepaket.setting.SettingActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import java.lang.reflect.Field
import java.util.Date

class MainActivity : BaseActivity(), MainView, MainAdapter.ItemClickListener {
    private var layout_nodata : View? = null
    private var rvList : RecyclerView? = null

    private var navLeft : NavigationView? = null
    private var drawer : DrawerLayout? = null

    private var adapter  : MainAdapter? = null
    private var presenter: MainPresenter? = null

    private val PERMISSIONS_REQUEST_EXPORT_DATA = 302

    /**
     * Read from the launch extra set by start. It stays 0 when the extra is absent, or when
     * onCreate takes the permission-request branch instead.
     */
    private var requestCode : Int = 0
    /**
     * Index of the chosen sort order, passed to presenter.getData on every reload. It lives only
     * in this field, so a new instance starts again at 1.
     */
    private var checkedSort : Int = 1
    /**
     * Option picked in the copy dialog: 0 copies all products and 1 copies without products, going
     * by the labels. It goes back to 0 whenever that dialog closes, so each copy dialog opens on
     * the first option.
     */
    private var checkedCopy : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        title = "Catatan Belanja"
        // The adapter is built here because initView sets it on rvList; if initView ran first, the
        // list would get a null adapter.
        adapter = MainAdapter(this)
        adapter!!.setClickListener(this)
        presenter = MainPresenter(this)
        presenter!!.onCreate(this)
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both storage permissions are requested only when neither is granted. If either one is
        // already granted, the else branch runs and reads the launch extra instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_EXPORT_DATA)
        }else{
            try{
                requestCode = intent.getIntExtra("requestCode", 0)
            }catch (e: java.lang.Exception){

            }
        }
    }

    override fun onResume() {
        // Reloads on every return to this screen, so the list reflects changes made while another
        // screen was in front, sorted by the index the user last confirmed.
        super.onResume()
        presenter?.onResume()
        presenter?.getData(checkedSort)
    }

    /**
     * Handles clicks from the screen's buttons, chosen by view id; an id not listed here does
     * nothing.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.fabMenu -> {
                // Passes -1 where the edit menu passes the note's id.
                NoteCreateActivity.start(this, -1)

            }
            R.id.btnSetting -> {
                SettingActivity.start(this)

            }
            R.id.btnChart -> {
                ChartListActivity.start(this)

            }
            R.id.ibSort -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.sort))
                // The index order is 0 alphabet, 1 latest, 2 longest, so the default checkedSort
                // of 1 is latest. A tap only marks the index. OK stores it and reloads the list.
                var picked = checkedSort
                builder.setSingleChoiceItems(arrayOf(getString(R.string.alphabet), getString(R.string.latest), getString(R.string.longest)), checkedSort) { dialog, which ->
                    picked = which
                }
                builder.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                    checkedSort = picked
                    presenter!!.getData(checkedSort)
                }
                builder.setNegativeButton(getString(R.string.cancel), null)
                val dialog = builder.create()
                dialog.show()


            }
            R.id.ibSearch -> {
                SearchActivity.start(this)
            }
            R.id.btnRateUs -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.chad.catatanbelanjaharian&hl=id")))
            }
            R.id.btnShare -> {
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // Marks the launched share activity to be cleared from this task the next time
                    // the task is reset from the launcher.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    putExtra(Intent.EXTRA_TEXT, "Free Download " + getString(R.string.app_name) + " android.https://play.google.com/store/apps/details?id=com.chad.catatanbelanjaharian&hl=id")
                }
                startActivityForResult(Intent.createChooser(share, getString(R.string.share_via)), 1)

            }
        }
    }

    override fun onShowData(data: List<Note>) {
        // The adapter's contents are replaced in full on each load, and notifyDataSetChanged
        // redraws every row.
        adapter?.clear()
        adapter?.addAll(data)
        adapter?.notifyDataSetChanged()

        // The empty-state view shows only for an empty list.
        if (!data.isEmpty()) {
            layout_nodata!!.visibility = View.GONE
        } else {
            layout_nodata!!.visibility = View.VISIBLE
        }
    }

    override fun onSuccessDeleteData() {
        presenter?.getData(checkedSort)

    }

    /**
     * Builds one numbered line per item: its name, the description in parentheses when it is not
     * empty, then the checked or unchecked label. For example, a checked Rice with an empty
     * description followed by an unchecked Eggs described as 10 gives "\n1.Rice - checked" then
     * "\n2.Eggs(10) - unchecked". A null description throws at the !! check.
     */
    override fun onSuccessShare(name: String?, date: Date?, data: List<Item>) {
        var result = ""
        data.forEachIndexed { index, item ->
            val no = (index+1)
            val status = if(item.isChecked == 1) getString(R.string.checked) else getString(R.string.unchecked)
            if(item.description!!.isEmpty()){
                result += "\n${no}." + item.name + " - ${status}"
            }else{
                result += "\n${no}." + item.name.toString() + "(" + item.description + ")" + " - ${status}"
            }

        }

        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // Sends the note name, then its date from format2, then the item lines. Each item line
            // already starts with a newline, so one blank line separates the date from the first
            // item.
            putExtra(Intent.EXTRA_TEXT, name + "\n" + DateFormatHelper.format2(date) +"\n"+result)
        }
        startActivityForResult(Intent.createChooser(share, getString(R.string.share_via)), 1)

    }

    override fun onSuccessCopy() {
        presenter?.getData(checkedSort)

    }

    /**
     * Requests a banner ad, fills the drawer header texts, hides the empty-state view until the
     * first load decides it, and wires the list to the adapter.
     */
    override fun initView() {
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // The header texts are set inside a try, so a missing view leaves them unset instead of
        // stopping the rest of the setup.
        try{
            findViewById<TextView>(R.id.tvVersion).setText("Version 1.0.0")
            findViewById<TextView>(R.id.tvAppName).setText(getString(R.string.app_name)+"")
        }catch (e: Exception){

        }
        layout_nodata = findViewById(R.id.nodata)
        layout_nodata?.visibility = View.GONE
        navLeft = findViewById<NavigationView>(R.id.navLeft)
        drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggleLeft = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // syncState sets the toolbar's navigation icon to match whether the drawer is open right
        // now.
        toggleLeft.syncState()

        val mLinearLayoutManager = LinearLayoutManager(this)
        rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList?.setHasFixedSize(true)
        rvList?.layoutManager = mLinearLayoutManager
        rvList?.adapter = adapter



    }

    override fun initListener() {

    }

    override fun onItemClick(view: View?, position: Int) {
        when (view!!.id) {
            R.id.ibOptions -> {
                val popup = PopupMenu(this, view)
                popup.menuInflater.inflate(R.menu.main_optios, popup.menu)
                try {
                    // Force the popup menu to show item icons
                    val fMenuHelper: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                    fMenuHelper.isAccessible = true
                    val menuHelper: Any = fMenuHelper.get(popup)
                    // setForceShowIcon takes a primitive boolean, so the lookup needs the
                    // primitive class. Any failure in this reflection is swallowed, and the menu
                    // then shows without icons.
                    val argTypes = arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!)
                    menuHelper.javaClass.getDeclaredMethod(
                        "setForceShowIcon",
                        *argTypes
                    ).invoke(menuHelper, true)
                } catch (e: Exception) {
                }
                popup.setOnMenuItemClickListener { item ->
                    val data = adapter!!.getItem(position)
                    when (item.itemId) {
                        R.id.mEdit -> {
                            NoteCreateActivity.start(this, data?.id!!)
                        }
                        R.id.mDelete -> {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle("Hapus")
                            // The message puts the note's name after the delete prompt. Deleting
                            // starts only on Ya.
                            builder.setMessage("${getString(R.string.you_sure_delete)} ${data!!.name}?")
                            builder.setPositiveButton("Ya") { dialog, which ->
                                dialog.dismiss()
                                if (presenter != null) {
                                    presenter!!.deleteNote(data!!.id!!)
                                }
                            }
                            builder.setNegativeButton(
                                "Tidak"
                            ) { dialog, which -> dialog.cancel() }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        }
                        R.id.mShare -> {
                            if (presenter != null) {
                                presenter!!.share(data?.id!!, data!!.name, data!!.date)
                            }
                        }
                        R.id.mCopy -> {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle("Salin")
                            // Unlike the sort dialog, a tap here writes checkedCopy at once, which
                            // is why every way of closing the dialog resets it to 0.
                            builder.setSingleChoiceItems(arrayOf(getString(R.string.copy_all_products), getString(R.string.copy_without_product)), checkedCopy) { dialog, which ->
                                checkedCopy = which
                            }
                            builder.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                                if (presenter != null) {
                                    presenter!!.copy(checkedCopy, data?.id!!, data?.name!!, data?.date, data?.desc)
                                }
                                checkedCopy = 0
                            }
                            builder.setNegativeButton(getString(R.string.cancel)) { dialog, id ->
                                checkedCopy = 0
                            }
                            builder.setOnCancelListener { checkedCopy = 0 }
                            val dialog = builder.create()
                            dialog.show()
                        }
                    }
                    // Returning false reports the menu click as not consumed.
                    false
                }
                popup.show()
            }
            R.id.btnList -> {
                // Opens the note's detail screen; throws if no note is at that position or the
                // note has no id.
                DetailActivity.start(this, adapter?.getItem(position)?.id!!)
            }
        }

    }


    fun closeNavigationLeft() {
        drawer!!.closeDrawer(navLeft!!)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it go to
        // closeWhenBackPressedTwice.
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            closeNavigationLeft()
        }else{
            closeWhenBackPressedTwice()
        }
    }

    companion object {
        /**
         * Starts MainActivity as the only activity of a new task: CLEAR_TASK together with
         * NEW_TASK removes every activity already in the task. requestCode travels as an extra
         * that onCreate reads.
         */
        fun start(context: Context, requestCode: Int) {
            Intent(context, MainActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("requestCode", requestCode)

                context.startActivity(this)
            }
        }
    }
}
