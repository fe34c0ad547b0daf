package unnamed;

public abstract class PlatformCheck {
    /** A desktop or server Java VM, not Android's runtime. */
    public static boolean isJavaVm() {
        // Android's runtime reports "Dalvik" as its VM name, ART included. A missing property also
        // counts as a Java VM.
        return !"Dalvik".equals(System.getProperty("java.vm.name"));
    }
}
