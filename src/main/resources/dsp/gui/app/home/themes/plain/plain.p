# Designer theme "plain": colours only (see basic.p for the keys).
CViewContainer.background-color=plainpanel
CTextLabel.font-color=plaintext
