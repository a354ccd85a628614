/*
 * Stand-in for the native MPS service norvitec.jroom.JMpsKernel (a stand-in, not the maker's
 * JNI library). AppKernelManager only constructs it.
 */
package norvitec.jroom;

public class JMpsKernel {

    public JMpsKernel() {
    }
}
