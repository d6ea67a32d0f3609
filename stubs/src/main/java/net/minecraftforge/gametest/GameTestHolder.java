// Stand-in for Forge's net.minecraftforge.gametest.GameTestHolder, written from chaosmod's calls.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The value is the namespace of the holder's tests (and of their templates). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder
{
    String value() default "minecraft";
}
