package app.descriptor

/**
 * Function modifier flags on top of KCallable, which declares isSuspend.
 */
interface FunctionDescriptor<R : Any?> : kotlin.reflect.KCallable<R> {

    override val isSuspend:Boolean

    val isExternal:Boolean

    val isInline:Boolean

    val isInfix:Boolean

    val isOperator:Boolean

}
