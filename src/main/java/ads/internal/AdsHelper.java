/*
 * Uninstantiable class whose only member is a private constructor.
 */
package ads.internal;

public final class AdsHelper {
    private AdsHelper() {
    }
}
