#!/bin/sh
# Stand-in for the printers (run as root from the project's root): starts CUPS when it is not
# running and adds two queues. Receipt: a raw queue on socket://127.0.0.1:9100, where a socat
# listener appends every byte it receives to receipt.bin (a receipt printer on its raw port,
# with the cash drawer behind it). PDF: a cups-pdf queue that writes each job as a PDF into
# the printing user's ~/PDF.
lpstat -r | grep -q "scheduler is running" || cupsd
until lpstat -r | grep -q "scheduler is running"; do sleep 1; done
pkill -f "TCP-LISTEN:9100" && sleep 1
setsid socat -u TCP-LISTEN:9100,fork,reuseaddr OPEN:"$PWD/receipt.bin",creat,append </dev/null >/dev/null 2>&1 &
lpadmin -p Receipt -E -v socket://127.0.0.1:9100 -m raw 2>/dev/null
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpstat -v
