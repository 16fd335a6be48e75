/*
 * Defines events that carry a timestamp, a dotted path name and a JSON object form. The eventDef
 * macro rewrites an annotated case class to extend Generic and gain a trailing timestamp field. It
 * also adds a same-named case object extending PathPart, holding an implicit DecodingProps that
 * Generic reads for its path.
 */
package draletra.events

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros
import scala.reflect.macros.whitebox

import io.circe._
import io.circe.syntax._
import shapeless.tag.@@

final case class PathHolder[E](path: String) extends AnyVal

sealed trait Event {
  def timestamp: Timestamp
  def pathString: String
  private[events] def json: JsonObject
}

object Event {
  abstract private[events] class Generic[A: CirceVersionSpecific.EncoderAsObject: Event.DecodingProps]
      extends Event { this: Product with A =>
    /**
     * Lazy, so the path is looked up from the implicit props on first use, not during
     * construction.
     */
    override lazy val pathString: String = implicitly[Event.DecodingProps[A]].pathHolder.path
    override lazy private[events] val json: JsonObject = (this: A).asJsonObject
    override lazy val toString: String = s"$pathString(${this.productIterator.mkString(",")})"
  }

  private[events] type EventDecoder[E] = Decoder[E] @@ Event

  abstract class DecodingProps[E](implicit path: PathPart.Path, dec: Decoder[E]) {
    implicit private[events] val decoder: Decoder[E] = dec
    /**
     * Joins the path segments with dots; segments a and b give "a.b".
     */
    implicit private[events] val pathHolder: PathHolder[E] = PathHolder(path.value.mkString("."))
  }
}

private[events] class eventDef extends StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro EventMacro.impl
}

// Adds a timestamp to the annotated case class and gives it a companion with its implicit decoding props
class EventMacro(val c: whitebox.Context) {
  import c.universe._

  def impl(annottees: c.Expr[Any]*): c.Tree = {
    annottees.map(_.tree) match {
      case q"case class $name(..$params)" :: Nil =>
        // Appended last with a default of Timestamp.now, so constructing an event without it
        // stamps the current time.
        val newParams = params ++ List(q"override val timestamp: draletra.events.Timestamp = draletra.events.Timestamp.now")
        q"""
          case object ${name.toTermName} extends draletra.events.PathPart {
            implicit object ${c.freshName(name.toTermName)} extends draletra.events.Event.DecodingProps[$name]
          }

          case class $name(..$newParams) extends draletra.events.Event.Generic[$name]
         """
    }
  }
}
