/*
 * Aliases circe's ObjectEncoder as EncoderAsObject and adds a print method that pretty-prints
 * through a Printer.
 */
package draletra.events

import io.circe._

private[events] object CirceVersionSpecific {
  type EncoderAsObject[T] = ObjectEncoder[T]
  val EncoderAsObject = ObjectEncoder

  final implicit class PrinterOps(val printer: Printer) extends AnyVal {
    def print(json: Json): String = printer.pretty(json)
  }

}
