/*
 * Stand-in for the native media object norvitec.jmedia.JMedia (a stand-in, not the maker's JNI
 * library). AppKernelManager only constructs it.
 */
package norvitec.jmedia;

public class JMedia {

    public JMedia() {
    }
}
