/*
 * Stand-in for the native OMG kernel norvitec.jomg.JOMGKernel (a stand-in, not the maker's JNI
 * library). AppKernelManager only constructs it.
 */
package norvitec.jomg;

public class JOMGKernel {

    public JOMGKernel() {
    }
}
