/*
 * Form screen that creates or edits one note, holding its name and a date-time kept in a Calendar.
 * The launching intent's id picks the mode: -1 means create, and any other value loads that note
 * through the presenter and later updates it. The date and time pickers write into the same
 * Calendar, and Save validates the name and passes it, with the Calendar's time, to the presenter.
 * The presenter answers through the NoteCreateView callbacks: an insert opens the detail screen
 * for the new id and closes this one, and an update shows a toast.
 */
package com.chad.catatanbelanjaharian.sepaket.note.create

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.helper.ValidateHelper
import com.chad.catatanbelanjaharian.model.Note
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import java.util.Date

class NoteCreateActivity : BaseActivity(), NoteCreateView {

    private var id: Long = 0
    private var tvDate: TextView? = null
    private var tvTime: TextView? = null
    private var etName: EditText? = null
    private var presenter: NoteCreatePresenter? = null
    /**
     * Holds the note's date and time; the pickers edit it and Save reads it.
     */
    private var calendar: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note_create)

        title = "Tambah Catatan"

        setDisplayHome(true)

        // A missing extra yields -1, so only ids of 0 or more switch the screen to edit mode.
        id = intent.getLongExtra("id", -1)

        // Created before the presenter because presenter.onCreate calls initView, which formats
        // this Calendar's time into tvDate.
        calendar = Calendar.getInstance()

        presenter = NoteCreatePresenter(this)
        presenter!!.onCreate(this)

        if (id > -1) {
            title = "Ubah Catatan"

            // Runs after presenter.onCreate so the DAO and the views exist when onShowData fills
            // the form.
            presenter!!.getData(id)
        }
    }

    fun onClick(v: View) {
        if (v.id == R.id.btnSave) {

            // Stops the save when the name field fails the EMPTY check.
            if (!ValidateHelper.validate(this, etName!!, ValidateHelper.Type.EMPTY))
                return

            val name: String = etName!!.text.toString()
            val date = calendar!!.time

            if (id > -1) {
                // The description is always sent empty from this screen.
                presenter!!.updateData(id, name, date, "")
            } else {
                presenter!!.insertData(name, date, "")
            }

        } else if (v.id == R.id.btnDate) {

            // Opens preselected on the Calendar's current instant, in epoch milliseconds.
            val dialogDate = MaterialDatePicker.Builder
                    .datePicker()
                    .setTitleText(getString(R.string.select_date))
                    .setSelection(calendar?.time?.time)
                    .build()

            dialogDate.addOnPositiveButtonClickListener {
                // The picked day keeps the hour and minute already chosen.
                val previous = calendar!!
                // A fresh Calendar replaces the old one, so with 14:30 chosen and a new day
                // picked, the result is that day at 14:30.
                calendar = Calendar.getInstance()
                calendar!!.time = Date(it)
                calendar!!.set(Calendar.HOUR_OF_DAY, previous.get(Calendar.HOUR_OF_DAY))
                calendar!!.set(Calendar.MINUTE, previous.get(Calendar.MINUTE))

                tvDate!!.text = DateFormatHelper.format2(Date(it))
            }

            dialogDate.show(supportFragmentManager, dialogDate.toString())

        } else if (v.id == R.id.btnTime) {
            // The dialog opens on the Calendar's current hour and minute, and its listener changes
            // only those two fields, keeping year, month and day.
            val hour = calendar!!.get(Calendar.HOUR_OF_DAY)
            val minute = calendar!!.get(Calendar.MINUTE)

            // Launch Time Picker Dialog
            val timePickerDialog = TimePickerDialog(this,
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                        calendar!!.set(calendar!!.get(Calendar.YEAR), calendar!!.get(Calendar.MONTH), calendar!!.get(Calendar.DAY_OF_MONTH), hourOfDay, minuteOfHour)

                        tvTime!!.text = "" + hourOfDay + ":" + minuteOfHour
                    }, hour, minute, false)
            timePickerDialog.show()
        }
    }

    override fun initView() {
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())

        // The shared toolbar's search and sort buttons are hidden on this form.
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        findViewById<View>(R.id.ibSort).visibility = View.GONE

        tvDate = findViewById(R.id.tvDate)
        tvDate?.text = DateFormatHelper.format2(calendar?.time)

        tvTime = findViewById(R.id.tvTime)
        // The time starts blank and appears only after the user picks one.
        tvTime?.text = ""

        etName = findViewById(R.id.etName)
    }

    override fun initListener() {
    }

    override fun onSuccessInsertData(id: Long) {
        DetailActivity.start(this, id)
        // Finishing keeps Back from returning to the filled-in form.
        finish()
    }

    override fun onShowData(note: Note?) {

        // Moves the Calendar to the stored date and time, so saving without touching the pickers
        // keeps them.
        calendar?.time = note!!.date
        etName?.setText(note?.name)
        tvDate!!.text = DateFormatHelper.format2(note!!.date)
    }

    override fun onSuccessUpdateData() {
        // The screen stays open after an update, so further saves write over the same id.
        Toast.makeText(applicationContext, "Data berhasil disimpan", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Pass -1 as the id to open an empty form for a new note.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, NoteCreateActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
