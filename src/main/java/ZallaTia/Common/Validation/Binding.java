/*
 * Both sides' property handlers hold the binding and call propertyChanged or behaviorChanged on
 * it. The _isUpdating flag stops a write to one side from being sent back to the other. Entity
 * behaviors become the control's visibility, enabled state and required flag. clearBinding
 * detaches the binding from both handlers and drops both references.
 */
package ZallaTia.Common.Validation;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.PropertyAccessor;

/**
 * Powiązanie właściwości encji (źródło) z właściwością kontrolki (cel), w obie strony. Przy
 * utworzeniu kontrolka dostaje wartość i zachowania właściwości encji; dalej zmiana po jednej
 * stronie (onPropertyChange) ustawia wartość po drugiej (setter o nazwie właściwości).
 * Walidacja powiązania to walidacja właściwości encji (getValidateInfo).
 */
public class Binding {

    /**
     * Not final because clearBinding sets it to null; after that, isConnected and propertyChanged
     * match no owner.
     */
    private Object _source;
    private IControl _target;
    private final String _sourceProperty;
    private final String _targetProperty;
    /**
     * True only while this binding writes a value, so any change notification raised by that write
     * returns early instead of being written back.
     */
    private boolean _isUpdating = false;

    public Binding(IEntityElement source, IControl target, String sourceProperty, String targetProperty) {
        this(source, source.getPropertyHandler(), target, sourceProperty, targetProperty);
    }

    /**
     * Źródłem jest kontrolka (np. podpis wiążący swoją właściwość z polem wyboru).
     */
    public Binding(IBindingSupport source, IControl target, String sourceProperty, String targetProperty) {
        this(source, source.getPropertyHandler(), target, sourceProperty, targetProperty);
    }

    private Binding(Object source, PropertyChangeHandler sourceHandler, IControl target, String sourceProperty, String targetProperty) {
        _source = source;
        _target = target;
        _sourceProperty = sourceProperty;
        _targetProperty = targetProperty;

        // Registering with the source's handler sends its later changes here. A target that
        // supports binding is registered too, so edits in the control reach the source.
        sourceHandler.addBinding(this);
        if (target instanceof IBindingSupport) {
            ((IBindingSupport) target).getPropertyHandler().addBinding(this);
        }

        try {
            // Only a readable source property is copied; if there is no getter, the control keeps
            // its own value.
            if (PropertyAccessor.canRead(source, sourceProperty)) {
                Object value = PropertyAccessor.getValue(source, sourceProperty);
                update(target, targetProperty, value);
                // A check box has no empty state: an empty flag takes the box's (unticked) state.
                Object state = value == null ? PropertyAccessor.getValue(target, targetProperty) : null;
                // A non-null source value skips the read-back, leaving state null. Only a Boolean
                // read from the control is written to the source.
                if (state instanceof Boolean) update(source, sourceProperty, state);
            }
            // Only entity sources have behaviors; a control used as the source gets none.
            PropertyBehavior behavior = source instanceof IEntityElement ? ((IEntityElement) source).getBehaviors(sourceProperty) : null;
            if (behavior != null) {
                applyBehavior(behavior);
            }
        } catch (Exception e) {
            // A failure during setup is reported, and the binding stays registered with the
            // handlers it was already added to.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Obiekt walidowany przez powiązanie (encja); null po clearBinding.
     */
    public Object getValidatedObject() {
        return _source;
    }

    public PropertyValidation getValidation() throws Exception {
        // Validation comes from the entity for the source property; a control source yields null.
        PropertyValidation validation = _source instanceof IEntityElement ? ((IEntityElement) _source).getValidateInfo(_sourceProperty) : null;
        // The control is filled in only when the entity left it empty, so a control the entity
        // already set is kept.
        if (validation != null && validation.getControl() == null) {
            validation.setControl(_target);
        }
        return validation;
    }

    /**
     * Odłącza powiązanie od obu stron.
     */
    public void clearBinding() {
        // Each side is removed from the handler it was added to in the constructor.
        if (_source instanceof IEntityElement) {
            ((IEntityElement) _source).getPropertyHandler().removeBinding(this);
        } else if (_source instanceof IBindingSupport) {
            ((IBindingSupport) _source).getPropertyHandler().removeBinding(this);
        }
        if (_target instanceof IBindingSupport) {
            ((IBindingSupport) _target).getPropertyHandler().removeBinding(this);
        }
        _source = null;
        _target = null;
    }

    boolean isConnected(Object owner, String propertyName) {
        // Matches the source by identity, so a different but equal entity object does not match;
        // the property name is compared ignoring case.
        return owner != null && owner == _source && _sourceProperty.equalsIgnoreCase(propertyName);
    }

    void propertyChanged(Object owner, String propertyName, Object value) {
        // Notifications caused by this binding's own write are ignored here.
        if (_isUpdating || owner == null || propertyName == null) {
            return;
        }
        try {
            if (owner == _source && propertyName.equalsIgnoreCase(_sourceProperty)) {
                update(_target, _targetProperty, value);
            } else if (owner == _target && propertyName.equalsIgnoreCase(_targetProperty)) {
                // An empty box's "" leaves a property that holds nothing (null) as it is.
                if (!"".equals(value) || PropertyAccessor.getValue(_source, _sourceProperty) != null)
                    update(_source, _sourceProperty, value);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Only behaviors of this binding's source property are applied; other properties of the same
     * entity are ignored.
     */
    void behaviorChanged(Object owner, PropertyBehavior behavior) {
        if (owner == _source && behavior.getPropertyName() != null
                && behavior.getPropertyName().equalsIgnoreCase(_sourceProperty)) {
            applyBehavior(behavior);
        }
    }

    private void update(Object target, String propertyName, Object value) throws Exception {
        if (target == null) {
            return;
        }
        // The flag is reset in finally, so a failing setter does not leave the binding ignoring
        // all later changes.
        _isUpdating = true;
        try {
            // The boolean result is ignored, so a property that has no setter is simply left
            // unchanged.
            PropertyAccessor.setValue(target, propertyName, value);
        } finally {
            _isUpdating = false;
        }
    }

    /**
     * Visible - widoczność kontrolki, ReadOnly - dostępność (odwrotnie), Required - wymagalność.
     */
    private void applyBehavior(PropertyBehavior propertyBehavior) {
        // After clearBinding, _target is null, so behaviors that arrive later change nothing.
        if (_target == null || propertyBehavior.getBehaviors() == null) {
            return;
        }
        for (Behavior behavior : propertyBehavior.getBehaviors()) {
            switch (behavior.getBehaviorType()) {
                case Visible:
                    _target.setVisible(behavior.getValue());
                    break;
                case ReadOnly:
                    // ReadOnly true disables the control, and false enables it.
                    _target.setEnabled(!behavior.getValue());
                    break;
                case Required:
                    // Required applies only to controls that have an extension; other controls
                    // ignore it.
                    if (_target instanceof IControlExtensionSupport) {
                        ((IControlExtensionSupport) _target).setRequired(behavior.getValue());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
