/*
 * Relays each a(String, int) call to the static bf.a, passing along the held bf.
 */
package com.iflytek.thridparty;

final class bi implements bd
{

    final bf a;

    bi(bf bf1)
    {
        a = bf1;
    }

    @Override
    public final void a(String s, int i)
    {
        bf.a(a, s, i);
    }
}
