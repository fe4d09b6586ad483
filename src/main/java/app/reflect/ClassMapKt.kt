/*
 * Extension helpers that convert between a Java Class and its Kotlin KClass.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

fun <T : Any> Class<T>.getKotlinClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>

/**
 * Casts to ClassReference, throwing ClassCastException for any other KClass, and swaps a primitive
 * Java class for its boxed wrapper. For example, int becomes java.lang.Integer and void becomes
 * java.lang.Void; other classes are returned as is.
 */
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> = (this as ClassReference).jClass.let { objectType ->
    if (objectType.isPrimitive) {
        when (objectType.name) {
            "boolean" -> Boolean::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "void" -> Void::class.javaObjectType
            else ->  objectType
        }
    } else {
        objectType
    }
} as Class<T>
