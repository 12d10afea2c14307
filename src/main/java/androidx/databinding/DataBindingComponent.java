package androidx.databinding;

/** Holds the binding adapters of the app; this app declares none. */
public interface DataBindingComponent {
}
