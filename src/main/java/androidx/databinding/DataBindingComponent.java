package androidx.databinding;

/**
 * What the data-binding compiler generates for this app: the layouts use no instance binding
 * adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
