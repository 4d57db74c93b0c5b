// Stand-in for the Kotlin runtime's null checks under the name the code uses: hands on to
// kotlin-stdlib's Intrinsics.
package b.a.a;

import kotlin.jvm.internal.Intrinsics;

public class a_2 {
    /** The value of an expression must not be null. */
    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** A parameter must not be null. */
    public static void b(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }
}
