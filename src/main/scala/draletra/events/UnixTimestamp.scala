/*
 * Wraps epoch milliseconds in a value class, with now reading the system clock.
 */
package draletra.events

final case class Timestamp(value: Long) extends AnyVal

object Timestamp {
  def now: Timestamp = Timestamp(System.currentTimeMillis())
}
