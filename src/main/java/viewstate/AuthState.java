package viewstate;

/** Sign-in state of the cloud-sync screen; the view model only ever builds it with no fields. */
public final class AuthState {
}
