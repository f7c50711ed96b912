package tcl.app.myassistant;

/**
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "tcl.app.myassistant.permission.C2D_MESSAGE";
    }
}
