/*
 * Supplies circe codecs for event types: value classes go through their single wrapped field via
 * shapeless Unwrapped, and Enumeration values go through their toString. Maps and pairs become
 * JSON objects whose keys go through CanBeKey, which handles String keys and Enumeration values. A
 * pair is written as a one-field object and read back by decoding the object as a map. Other types
 * fall back to AutoDerivation's generic codecs.
 */
package draletra.events

import io.circe._
import io.circe.generic.AutoDerivation
import io.circe.syntax._
import shapeless._

import scala.util._
import scala.{Enumeration => ScalaEnumeration}

final case class EnumValueNotFound(rawValue: String) extends Exception(s"no such value: $rawValue")

private[events] trait EventPickling extends AutoDerivation {

  implicit private[events] def decodeAnyVal[T, U](implicit ev: T <:< AnyVal,
                                                  unwrapped: Unwrapped.Aux[T, U],
                                                  reader: Decoder[U]): Decoder[T] =
    reader.map(value => unwrapped.wrap(value))

  implicit private[events] def encodeAnyVal[T, U](implicit ev: T <:< AnyVal,
                                                  unwrapped: Unwrapped.Aux[T, U],
                                                  writer: Encoder[U]): Encoder[T] =
    writer.contramap(unwrapped.unwrap)

  implicit private[events] def decodeEnum[E <: ScalaEnumeration#Value](implicit completeSet: CompleteSet[E]): Decoder[E] =
    // Scans every value in the set and keeps the first whose toString equals the raw string; any
    // other string fails with EnumValueNotFound.
    Decoder[String].emapTry { raw =>
      completeSet.values
        .collectFirst {
          case value if value.toString == raw =>
            Success(value)
        }
        .getOrElse {
          Failure(EnumValueNotFound(raw))
        }
    }

  implicit private[events] def encodeEnum[E <: ScalaEnumeration#Value]: Encoder[E] = Encoder[String].contramap[E](_.toString)

  implicit private[events] def encodeTuple[T, U](implicit tWriter: CanBeKey[T], uWriter: Encoder[U]): Encoder[(T, U)] =
    // A pair ("a", 1) is written as {"a":1}.
    CirceVersionSpecific.EncoderAsObject.instance {
      case (t, u) =>
        JsonObject.singleton(tWriter.encode(t), u.asJson)
    }

  implicit private[events] def decodeTuple[T, U](implicit tReader: CanBeKey[T], uReader: Decoder[U]): Decoder[(T, U)] =
    // An empty object fails here, and if there are several fields only one entry is kept.
    decodeMap[T, U].emapTry(
      _.headOption.map(Success(_)).getOrElse(Failure(new Exception("no valid field")))
    )

  implicit private[events] def encodeMap[T, U](implicit tWriter: CanBeKey[T], uWriter: Encoder[U]): Encoder[Map[T, U]] = {
    // Keys that encode to the same string collapse into one field.
    implicitly[Encoder[Map[String, Json]]].contramap[Map[T, U]] { map =>
      map.map { case (key, value) => tWriter.encode(key) -> value.asJson }
    }
  }

  implicit private[events] def decodeMap[T, U](implicit tReader: CanBeKey[T], uReader: Decoder[U]): Decoder[Map[T, U]] = {
    implicitly[Decoder[JsonObject]].emapTry {
      obj =>
        val map = obj.toMap

        // stops at the first entry that fails, so any failure makes the lengths differ
        val allDecoded = map.toStream.map {
          case (key, value) =>
            for {
              keyV <- tReader.decode(key)
              valueV <- value
                         .as[U]
                         .fold(
                           Failure(_),
                           value => Success(value)
                         )
            } yield (keyV, valueV)
        }.takeWhile(_.isSuccess)
          .toList

        // With three fields and a bad second one, the list holds one success, so 1 ≠ 3 gives a
        // Failure; an empty object gives 0 == 0 and an empty map.
        if (allDecoded.length == map.size) {
          Success(allDecoded.flatMap(_.toOption).toMap)
        } else {
          Failure(new Exception("not all values are valid!"))
        }
    }
  }

}

private[events] sealed trait CanBeKey[A] {
  def decode(raw: String): Try[A]
  def encode(a: A): String
}

private[events] object CanBeKey {
  implicit object StringCanBeKey extends CanBeKey[String] {
    override def decode(raw: String): Try[String] = Success(raw)

    override def encode(a: String): String = a
  }

  implicit def enumCanBeKey[E <: ScalaEnumeration#Value](implicit completeSet: CompleteSet[E]): CanBeKey[E] = new CanBeKey[E] {
    override def decode(raw: String): Try[E] =
      completeSet.values.collectFirst {
          case value if value.toString == raw =>
            Success(value)
        }
        .getOrElse(Failure(EnumValueNotFound(raw)))

    override def encode(a: E): String = a.toString
  }
}
