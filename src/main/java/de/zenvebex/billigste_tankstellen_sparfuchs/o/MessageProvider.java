/*
 * Empty abstract base that several message classes in this package extend.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.o;

public abstract class MessageProvider {
}
