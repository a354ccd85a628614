/*
 * Stand-in for the native OMG base service norvitec.jomg.JOBaseKernel (a stand-in, not the
 * maker's JNI library). AppKernelManager only constructs it.
 */
package norvitec.jomg;

public class JOBaseKernel {

    public JOBaseKernel() {
    }
}
