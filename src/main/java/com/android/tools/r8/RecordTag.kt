/*
 * Static helpers kept in the companion of an abstract class and exposed to Java through
 * @JvmStatic: chaining two bi-consumers, stepping a lexer's marked position back by one, unlocking
 * a mutex, building a field descriptor from an integer property, string concatenation and integer
 * offset arithmetic. The helpers share no state and can be called in any order.
 */
package com.android.tools.r8

import com.google.android.gms.internal.mlkit_vision_text_common.zzct
import com.google.android.gms.internal.play_billing.zzem
import com.google.android.play.core.review.zzd
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.sessions.`FirebaseSessions$1$$ExternalSyntheticLambda0`
import com.ximpleware.FastLongBuffer
import com.ximpleware.xpath.FuncName
import com.ximpleware.xpath.Yylex
import java.util.Objects
import kotlinx.coroutines.sync.Mutex
import okio.Path
import org.apache.commons.lang3.function.FailableBiConsumer
import org.apache.commons.lang3.function.`FailableBiConsumer$$ExternalSyntheticLambda1`

abstract class RecordTag() {

    constructor(i: Int) : this()

    companion object {

        @JvmStatic
        fun andThen(failableBiConsumer: FailableBiConsumer<*, *, *>?, failableBiConsumer2: FailableBiConsumer<*, *, *>): `FailableBiConsumer$$ExternalSyntheticLambda1` {
            // Only the second consumer is checked here, so a null first consumer passes straight
            // into the returned object.
            Objects.requireNonNull<Any>(failableBiConsumer2)
            return `FailableBiConsumer$$ExternalSyntheticLambda1`(failableBiConsumer, failableBiConsumer2)
        }

        @JvmStatic
        fun pushBackOne(yylex: Yylex?): FuncName {
            // Steps back only when the current match holds at least one character. For example,
            // start 5 and marked 7 gives a marked position of 6. A null lexer throws at the !!.
            if (1 <= yylex!!.zzMarkedPos - yylex.zzStartRead) {
                yylex.zzMarkedPos--
            } else {
                val errorMessages = Yylex.ZZ_ERROR_MSG
                // If the message table has fewer than three entries, entry 0 is used instead of
                // entry 2.
                val message = try {
                    errorMessages[2]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    errorMessages[0]
                }
                `FirebaseSessions$1$$ExternalSyntheticLambda0`.`m$1`(message)
            }
            // A new FuncName is returned on both paths, including after the error branch.
            return FuncName()
        }

        @JvmStatic
        fun unlock(mutex: Mutex) {
            // With a null owner, kotlinx Mutex skips the owner check; unlocking a mutex that is
            // not locked throws IllegalStateException.
            mutex.unlock(null)
        }


        @JvmStatic
        fun buildFieldDescriptor(i: Int, descriptorBuilder: zzd): FieldDescriptor {
            val property = zzct()
            property.zza = i
            // zza must be set before zzb() is called, since zzb() builds the property that is
            // passed to the builder.
            descriptorBuilder.withProperty(property.zzb())
            return descriptorBuilder.build()
        }


        @JvmStatic
        fun concatBuilder(builder: StringBuilder, str: String): String {
            // The string comes first: a builder holding "b" with str "a" gives "ab". The cast
            // makes append take the builder's toString().
            return StringBuilder(str).append(builder as Any).toString()
        }

        @JvmStatic
        fun concatPath(path: Path, str: String): String {
            // The path's toString() is appended after str.
            return StringBuilder(str).append(path).toString()
        }

        @JvmStatic
        fun readUpper32Offset(i: Int, offset: Int, fastLongBuffer: FastLongBuffer?, rootIndex: Int): Int {
            // Reads the upper 32 bits of the long at index i + offset, then subtracts rootIndex. A
            // null buffer throws at the !!.
            return fastLongBuffer!!.upper32At(i + offset) - rootIndex
        }

        @JvmStatic
        fun computeOffset(i: Int, offset: Int, rootIndex: Int): Int {
            // The sum wraps on Int overflow and is not range-checked.
            return zzem.zzC(i) + offset + rootIndex
        }

    }
}
