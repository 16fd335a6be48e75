/*
 * Adds noNulls to Printer, returning a copy that drops keys with null values.
 */
package draletra.events

import io.circe._

private[events] object CirceVersionSpecific08 {

  final implicit class Printer08Ops(val printer: Printer) extends AnyVal {
    def noNulls: Printer = printer.copy(dropNullKeys = true)
  }

}
