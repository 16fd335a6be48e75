/*
 * Defines a sample event model and a runnable demo of it. Colour and Sku supply field types, and
 * Shop is the path root, with Orders as a nested part holding Placed. Example.main prints each
 * event with its path, JSON and decoded result. It then decodes JSON with an unknown colour to
 * show the failure.
 */
package draletra.events.example

import draletra.events._
import draletra.events.CirceVersionSpecific._
import draletra.events.CirceVersionSpecific08._
import io.circe.{Json, Printer}

object Colour extends Enumeration {
  val Red, Green = Value
}

final case class Sku(code: String) extends AnyVal

object Shop extends PathPart.Root {
  case object Orders extends PathPart {
    @eventDef case class Placed(sku: Sku, colour: Colour.Value, line: (String, Int), stock: Map[Colour.Value, Int], note: Option[String])
  }

  @eventDef case class Opened(name: String, colour: Colour.Value)
}

object Example {
  /**
   * Dropping nulls hides Placed's empty note in the printed output.
   */
  private val printer = Printer.noSpaces.noNulls

  private def show[E <: Event](event: E)(implicit props: Event.DecodingProps[E]): Unit = {
    val json = Json.fromJsonObject(event.json)
    println(s"$event at ${event.pathString}")
    println(s"  json:    ${printer.print(json)}")
    // Decodes the unprinted JSON, so null fields are still present here.
    println(s"  decoded: ${props.decoder.decodeJson(json)}")
  }

  def main(args: Array[String]): Unit = {
    show(Shop.Orders.Placed(Sku("a1"), Colour.Red, "qty" -> 2, Map(Colour.Green -> 5), None))
    show(Shop.Opened("main street", Colour.Green))
    val unknown = Json.obj("name" -> Json.fromString("x"), "colour" -> Json.fromString("Blue"), "timestamp" -> Json.fromLong(0))
    // Only the first line of the failure message is kept for the printout.
    val failure = implicitly[Event.DecodingProps[Shop.Opened]].decoder.decodeJson(unknown).left.map(_.message.linesIterator.next())
    println(s"unknown colour: $failure")
  }
}
