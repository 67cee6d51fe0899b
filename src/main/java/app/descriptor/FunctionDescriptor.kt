package app.descriptor

/**
 * Function modifier flags on top of CallableBase, which declares isSuspend.
 */
interface FunctionDescriptor<R : Any?> : CallableBase<R> {

    override val isSuspend:Boolean

    val isExternal:Boolean

    val isInline:Boolean

    val isInfix:Boolean

    val isOperator:Boolean

}
