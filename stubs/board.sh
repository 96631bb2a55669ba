#!/bin/bash
# Stand-in for the NU32v2 board, which no machine here has. Run as root: socat makes a
# pseudo-terminal linked at /dev/ttyACM0 and runs this script again on its other end, where it
# keeps sending "t index value" lines for the four traces a, b, c and d (triangle, sawtooth,
# square and parabola, all within 0-511) and answers each byte it gets with a line "key <byte>".
if [ "$1" != --board ]; then
  exec socat pty,raw,echo=0,link=/dev/ttyACM0 EXEC:"bash $0 --board"
fi
while true; do
  for ((i = 0; i < 1000; i++)); do
    t=$((i % 200))
    printf 'a %d %d\nb %d %d\nc %d %d\nd %d %d\n' $i $((t < 100 ? t * 5 : (200 - t) * 5)) \
      $i $((i * 511 / 999)) $i $((i % 250 < 125 ? 450 : 60)) $i $(((i - 500) * (i - 500) / 500 + 10)) || exit
    sleep 0.01
  done
done &
while IFS= read -r -n1 -d '' k; do
  echo "key $k"
done
