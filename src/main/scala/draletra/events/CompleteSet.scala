/*
 * Supplies, via a macro-backed implicit, every value of the enumeration that declares a given
 * Enumeration#Value type.
 */
package draletra.events

import scala.language.experimental.macros
import scala.reflect.macros.blackbox.Context

private[events] final case class CompleteSet[A](values: Set[A]) extends AnyVal

private[events] object CompleteSet {
  implicit def forEnumValue[A <: Enumeration#Value]: CompleteSet[A] =
    macro CompleteSetMacro.enumImpl[A]
}

private object CompleteSetMacro {
  // Expands to the `values` of the enumeration object that declares A
  def enumImpl[A <: Enumeration#Value](c: Context)(implicit tag: c.WeakTypeTag[A]): c.Expr[CompleteSet[A]] = {
    import c.universe._
    tag.tpe.dealias match {
      // For E.Value the prefix is E's singleton type, whose module symbol names the object whose
      // values become the set; any other type shape aborts compilation.
      case TypeRef(pre, _, Nil) =>
        c.Expr[CompleteSet[A]](q"draletra.events.CompleteSet(${pre.typeSymbol.asClass.module}.values)")
      case _ =>
        c.abort(c.enclosingPosition, s"not a standard enumeration: ${tag.tpe}")
    }
  }
}
