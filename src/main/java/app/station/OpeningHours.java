/*
 * Serializable app.prileza.OpeningHours subtype with no members of its own.
 */
package app.station;

import java.io.Serializable;

public class OpeningHours extends app.prileza.OpeningHours implements Serializable
{

}
