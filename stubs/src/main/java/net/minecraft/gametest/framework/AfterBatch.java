// Stand-in for Minecraft's net.minecraft.gametest.framework.AfterBatch, written from chaosmod's calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** m_177036_ = batch. The annotated static method takes the test ServerLevel and runs after the batch. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterBatch
{
    String m_177036_() default "";
}
