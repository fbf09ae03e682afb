package pl.zallatia.android.wapromobile.entity.docRemarks

import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.IEntityElement
import ZallaTia.Common.PropertyAccessor
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.Events.OnSelectedChanged
import ZallaTia.Controls.Panel
import android.content.Context
import pl.zallatia.android.wapromobile.control.WizardHelper
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DocRemarksRepository

/**
 * Predefined remarks (dbo_DocRemarks) of one document type: a list on the document's form from
 * which a chosen remark is added to the document's Remarks. A new document with no remarks yet
 * gets the default remark.
 */
class DocRemarksService(private val docTypeId: Int?) {

    /**
     * Adds the list at index of panel; nothing is added when the type has no predefined remarks.
     */
    @Throws(Exception::class)
    fun createDocRemarksControl(context: Context, panel: Panel, index: Int, entity: IEntityElement, label: String?): ComboBox? {
        val remarks = DocRemarksRepository(null).getRemarksList(docTypeId)
        if (remarks.isEmpty())
            return null

        val names = remarks.map { it.remarks ?: "" }.toTypedArray()
        val comboBox = WizardHelper.addComboBoxControl(context, panel, index, null, null,
            label ?: "Uwagi predefiniowane", names, arrayOf<Any>(*names), false)
        comboBox.addOnSelectedChanged(OnSelectedChanged { appendRemarks(entity, comboBox.selectedText) })

        val first = remarks[0]
        if (entity.state == EntityState.New && first.isDefault == true
            && (PropertyAccessor.getValue(entity, "Remarks") as String?).isNullOrEmpty())
            appendRemarks(entity, first.remarks)
        return comboBox
    }

    /**
     * A remark already in the text is not added twice; another one goes on a new line.
     */
    @Throws(Exception::class)
    private fun appendRemarks(entity: IEntityElement, text: String?) {
        if (text.isNullOrEmpty())
            return
        val current = PropertyAccessor.getValue(entity, "Remarks") as String? ?: ""
        if (current.contains(text))
            return
        PropertyAccessor.setValue(entity, "Remarks", if (current.isEmpty()) text else current + "\n" + text)
    }
}
