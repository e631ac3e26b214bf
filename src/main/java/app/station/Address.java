/*
 * Serializable app.prileza.Address subtype that adds no members of its own.
 */
package app.station;

import java.io.Serializable;

public class Address extends app.prileza.Address implements Serializable
{

}
