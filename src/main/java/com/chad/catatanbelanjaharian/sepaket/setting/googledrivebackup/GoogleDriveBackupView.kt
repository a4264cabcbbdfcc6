/*
 * Callbacks the presenter uses to report backup, listing and restore results, with noConnection
 * standing for every failure.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.googledrivebackup

import com.chad.catatanbelanjaharian.base.BaseView
import com.google.api.services.drive.model.FileList

interface GoogleDriveBackupView: BaseView {

    fun onSuccessBackupData()
    fun onSuccessGetListBackup(data: FileList)
    fun onSuccessRestoreData()
    fun noConnection()
}
