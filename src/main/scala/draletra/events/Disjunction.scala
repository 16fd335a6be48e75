/*
 * Proves at compile time that two coproducts share no member type.
 */
package draletra.events

import shapeless._
import shapeless.ops.hlist.Intersection
import shapeless.ops.coproduct.ToHList

/* How to use:
  {{{
    implicitly[Disjunction[
      ClassA :+: AnotherClassA :+: CNil,
      ClassB :+: CNil
    ]]
  }}}
 */
sealed trait Disjunction[C1 <: Coproduct, C2 <: Coproduct] extends Any

object Disjunction {
  /**
   * Resolves only when intersecting both coproducts' HList forms yields HNil; any shared type
   * leaves the implicit search failing.
   */
  implicit def coproductDisjunction[
      C1 <: Coproduct, C1H <: HList, C2 <: Coproduct, C2H <: HList
  ](
      implicit
      hlc1: Lazy[ToHList.Aux[C1, C1H]],
      hlc2: Lazy[ToHList.Aux[C2, C2H]],
      intersection: Lazy[Intersection.Aux[C1H, C2H, HNil]]
  ): Disjunction[C1, C2] = new Disjunction[C1, C2] {}
}
