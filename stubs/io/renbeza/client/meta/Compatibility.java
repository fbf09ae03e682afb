// Stand-in for the outside card-payment SDK's type (io.renbeza.client.meta.Compatibility):
// a note on the payment app's SDK versions that support a member.
package io.renbeza.client.meta;

public @interface Compatibility {

    RenbezaSdk operator();

    String version();

    Outcome outcome() default Outcome.NULL;
}
