package pl.zallatia.android.wapromobile.activity;

/**
 * Base of the add/edit wizard screens: each builds its Wizard on the common BaseActivity window.
 */
public abstract class BaseEditActivity extends BaseActivity {
}
