/*
 * One-step wizard for editing company data. onCreate loads the companies through CompanyRepository
 * and edits the first one, or builds an empty Company when the list is empty; twelve fields on a
 * single group panel are bound to that object. Save persists it, reloads the cached dictionaries
 * and returns RESULT_OK. Ending the wizard clears it and closes with the default RESULT_CANCELED.
 * Errors while loading or saving go to the shared ExceptionHandler, and finish is then not called.
 */
package pl.zallatia.android.wapromobile.activity.company;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;

/**
 * Dane firmy (wersja Start): nazwa, NIP, adres, kasa domyślna i osoba kontaktowa.
 * Okno WindowType.CompanyEditActivity, otwierane z menu pulpitu i przy braku firmy w wersji Start;
 * edytuje pierwszą firmę z bazy albo dodaje nową i zapisuje ją przez Company.persist.
 */
public class CompanyEditActivity extends BaseEditActivity {

	/**
	 * Serves as the window title and as both the title and the description of the only step.
	 */
	private static final String StepTitle = "Dane firmy";

	/**
	 * Assigned in onCreate before createStep runs; the field controls and the save handler work on
	 * this same object.
	 */
	private Company _company;
	private Wizard _wizard;

	/**
	 * setResult must come before finish so the caller receives RESULT_OK; if persist throws,
	 * neither is reached.
	 */
	private final OnSaveClicked _saveClicked = () -> {
		try {
			_company.persist();
			// Pulpit sprawdza firmę w słownikach podręcznych; wczytują się po zapisie (ta sama kolejka zapisu).
			((WaproMobileApplication) getApplication()).reloadCachedDictionary();
			setResult(RESULT_OK, new Intent());
			finish();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	};

	/**
	 * Closes whatever the value of isDirty is; clear runs before finish.
	 */
	private final OnEndClicked _endClicked = isDirty -> {
		_wizard.clear();
		finish();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle(StepTitle);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.CompanyEditActivity.getValue());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The save and end handlers are attached before the wizard goes into the layout and before
		// its step is added.
		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);
		layout.addView(_wizard);
		setContentView(layout);

		try {
			// With an empty result, for example a database that has no company yet, the fallback
			// below builds a Company with all sixteen constructor arguments null.
			List<IEntityElement> companies = new CompanyRepository(null).getEntityList();
			_company = !companies.isEmpty() ? (Company) companies.get(0)
					: new Company(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);

			// The step has to be added before afterInitialize, and focus is requested only once
			// the controls exist.
			_wizard.addControl(createStep(), new ControlLayoutInfo(1, null));
			_wizard.afterInitialize();
			_wizard.requestFocus();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Nests the controls as step, page panel and group panel. index gives each control its place
	 * in the panel, running from 1 (Nazwa) to 12 (E-mail).
	 */
	private Step createStep() throws Exception {
		Step step = WizardHelper.createStep(this, StepTitle, StepTitle);
		Panel page = WizardHelper.createPagePanel(this);
		Panel panel = WizardHelper.createGroupPanel(this);
		int index = 1;
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "CompanyName", "Nazwa", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "CompanyFullName", "Pełna nazwa", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "Nip", "NIP", true, true, false);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "PostalCode", "Kod pocztowy", true, true, false);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "City", "Miasto", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "Street", "Ulica", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "LocumNumber", "Numer lokalu", true, true, false);
		// The till is chosen from RepositoryType.TillList and bound to the company's
		// DefaultTillId.
		WizardHelper.addRepositoryComboBoxControl(this, panel, index++, _company, "DefaultTillId", RepositoryType.TillList,
				"Kasa", "Name", "TillId", true, null, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "Name", "Imię", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "Surname", "Nazwisko", true, true, true);
		WizardHelper.addTextBoxControl(this, panel, index++, _company, "Phone", "Numer telefonu", true, true, false);
		// The last control uses index without the increment, because no control follows it.
		WizardHelper.addTextBoxControl(this, panel, index, _company, "Email", "E-mail", true, true, false);
		page.addControl(panel, new ControlLayoutInfo(1, null));
		step.addControl(page, new ControlLayoutInfo(1, null));
		return step;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true without calling the base method, so the base class's menu preparation is
		// skipped for this window.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item without calling the base method, so no option is handled
		// here.
		return false;
	}
}
