/*
 * Typed list of Brand entries built on TypedListBase, with no added members.
 */
package app.station;

import app.prileza.util.TypedListBase;

public class BrandList extends TypedListBase<Brand>
{

}
